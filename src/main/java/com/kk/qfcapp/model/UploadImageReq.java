package com.kk.qfcapp.model;

/*
 * 图片分段上传请求：一张图片被分割为多段上传，再拼接
 */
	public class UploadImageReq  {
		/**
		 * Segments are put back together in ImgIndex order, and count is the total number of
		 * segments for one image.
		 */
		public int from;//分段区域开始
		public int to;//结束
		public int count;//总个数
		public int ImgIndex;//区域序号
		public String DataType;//数据类型
		public String ImgData;//图片数据
		public Long RecordID;//云端记录ID
		public int ProductID;//产品ID
	}
