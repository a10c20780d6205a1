/*
 * Walks every nested class of R by reflection. Each int id that resolves to a resource must
 * resolve to its own field's name; for example, R.id.tvTitle must give com.kk.qfcapp:id/tvTitle.
 */
package com.kk.qfcapp;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
	/** Every id of the first commit's R either names its own resource or has none. */
	@Test
	public void everyIdOfRNamesItsOwnResourceOrNone() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			// The int fields of styleable are attribute indexes, not resource ids, so they are
			// skipped.
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field field : type.getFields()) {
				if (field.getType() != int.class) {
					continue;
				}
				int id = field.getInt(null);
				String name;
				try {
					name = res.getResourceName(id);
				} catch (Resources.NotFoundException ex) {
					continue;
				}
				assertEquals("com.kk.qfcapp:" + type.getSimpleName() + "/" + field.getName(), name);
				checked++;
			}
		}
		// Ids that resolve to nothing are skipped silently, so this floor of 50 keeps the test
		// from passing when almost nothing resolves.
		org.junit.Assert.assertTrue(checked > 50);
	}
}
