/*
 * Single-choice list backed by a list of maps, shown through a SimpleAdapter. inital sets the rows
 * and resets the selection. A click records the position in selected, which GetSelValue and
 * deleteSelectedRow read. After the user confirms, the row is removed from the list, the adapter
 * is refreshed, and the IBeforeDel listener receives the removed map.
 */
package com.kk.comlib.ctrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of rows (maps) with one selected row, which can be deleted after a confirm.
 */
public class ListViewEx extends ListView {
	public interface IBeforeDel {
		/** Called with the row being deleted, after it left the list. */
		void onDeleting(Map<String, Object> map);
	}

	private List<Map<String, Object>> rows = new ArrayList<>();
	private SimpleAdapter adapter;
	private int selected = -1;
	private IBeforeDel beforeDel;

	public ListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected = position;
				setItemChecked(position, true);
			}
		});
	}

	public void inital(int layout, String[] from, int[] to, List<Map<String, Object>> source) {
		// The caller's list itself is kept, so deletions here also remove the row from that list.
		rows = source;
		selected = -1;
		adapter = new SimpleAdapter(getContext(), rows, layout, from, to);
		setAdapter(adapter);
	}

	/** The selected row, or null. */
	public Map<String, Object> GetSelValue() {
		// The range check stops a selection from outliving a shorter list.
		return selected >= 0 && selected < rows.size() ? rows.get(selected) : null;
	}

	public int getSize() {
		return rows.size();
	}

	public void setOnBeforeDel(IBeforeDel beforeDel) {
		this.beforeDel = beforeDel;
	}

	/** Asks, showing the row's showCol value, then deletes the selected row. */
	public void deleteSelectedRow(String keyCol, String showCol) {
		final Map<String, Object> map = GetSelValue();
		// Nothing is asked when no row is selected or the selected row has no value under keyCol.
		if (map == null || map.get(keyCol) == null) {
			return;
		}
		new AlertDialog.Builder(getContext()).setTitle("系统提示")
				.setMessage(String.format("确定要删除[%s]吗?", map.get(showCol)))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes by position at confirm time; selected and the checked state are
						// then cleared so no row stays marked.
						rows.remove(selected);
						selected = -1;
						clearChoices();
						adapter.notifyDataSetChanged();
						if (beforeDel != null) {
							beforeDel.onDeleting(map);
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
