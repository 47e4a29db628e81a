package calbelia.mafamily.facesystem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 能显示表情的 TextView：文字里的表情标签（"/ma`fg_0000" 到 "/ma`fg_0099"）换成表情图，
 * 图按一行文字的高度缩放。表情包还没加载或标签超出表情数时，标签按原文显示。
 */
public class FaceTextView extends TextView {
	/** 表情标签：FaceAccessor 按序号生成 "/ma`fg_00" + 两位序号 */
	private static final Pattern FACE_TAG = Pattern.compile("/ma`fg_00(\\d\\d)");

	public FaceTextView(Context context) {
		super(context);
	}

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Overriding this overload also covers setText(CharSequence), because TextView routes that
	 * call here.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replaceFaces(text), type);
	}

	private CharSequence replaceFaces(CharSequence text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		FaceAccessor accessor = FaceAccessor.getInstance();
		int faceNum = accessor.getFaceNum();
		if (faceNum <= 0) {
			return text;
		}
		Matcher m = FACE_TAG.matcher(text);
		// The builder is created only on the first tag that has an image. Text with no faces is
		// returned as the same object.
		SpannableStringBuilder ssb = null;
		int size = getLineHeight();
		while (m.find()) {
			// group(1) is exactly two digits, so index is always in 0..99 and parseInt cannot
			// fail.
			int index = Integer.parseInt(m.group(1));
			// With 40 faces loaded, "/ma`fg_0042" stays as text.
			if (index >= faceNum) {
				continue;
			}
			Drawable d = getFace(accessor, m.group());
			if (d == null) {
				continue;
			}
			int iw = d.getIntrinsicWidth();
			int ih = d.getIntrinsicHeight();
			// Example: line height 30 and an image of 64x48 give bounds of 40x30.
			if (size > 0 && iw > 0 && ih > 0) {
				// 高为一行，宽按原图比例
				d.setBounds(0, 0, size * iw / ih, size);
			} else if (size > 0) {
				d.setBounds(0, 0, size, size);
			} else {
				// With no usable line height, the image keeps its own size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}
			if (ssb == null) {
				ssb = new SpannableStringBuilder(text);
			}
			// Spans go on the builder's copy; the caller's text is left unchanged.
			ssb.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb != null ? ssb : text;
	}

	/**
	 * 优先用加载时缓存的图（复制一份，不改共用图的大小）；缓存被回收时重新读取
	 */
	private Drawable getFace(FaceAccessor accessor, String tag) {
		SoftReference<Drawable> sr = accessor.getFaceSRdrawable(tag);
		Drawable d = sr != null ? sr.get() : null;
		if (d != null && d.getConstantState() != null) {
			return d.getConstantState().newDrawable().mutate();
		}
		return accessor.getFaceDrawable(tag);
	}
}
