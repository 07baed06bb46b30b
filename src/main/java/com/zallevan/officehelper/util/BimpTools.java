package com.zallevan.officehelper.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 发同事圈/考勤拍照时已选图片的共享状态：路径列表、位图列表、已处理到的序号和是否需要重新处理。
 */
public class BimpTools
{
	/** 已选图片的本地路径，最多 9 张 */
	public static List<String> drr = new ArrayList<String>();
	/** 与 drr 对应的已生成位图 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** drr 中已生成位图的数量 */
	public static int max = 0;
	/** 为 true 时表示选图状态已重置 */
	public static boolean act_bool = true;
}
