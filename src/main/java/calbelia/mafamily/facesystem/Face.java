package calbelia.mafamily.facesystem;

import android.graphics.drawable.Drawable;

/**
 * 一个表情：标签（如 "/ma`fg_0007"，消息文本里就是这个字符串）、描述和图。
 */
public class Face {
	private String tag;
	private String des;
	private Drawable res;

	/**
	 * tag, des and res stay null until their setters run.
	 */
	public Face() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	/** 表情图，来自表情资源包，是 BitmapDrawable */
	public Drawable getRes() {
		return res;
	}

	public void setRes(Drawable res) {
		this.res = res;
	}
}
