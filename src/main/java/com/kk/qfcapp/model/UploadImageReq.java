package com.kk.qfcapp.model;

/*
 * 图片分段上传请求：一张图片被分割为多段上传，再拼接
 */
	public class UploadImageReq  {
		/**
		 * One segment of a picture's Base64 text: from and to are its character offsets, count is
		 * the whole text's length, and ImgIndex is the photo slot (1 to 5).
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
