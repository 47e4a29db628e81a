/*
 * Loads an external resource package by pointing a fresh AssetManager at the given path and
 * building a Resources object over it. It then indexes the package's faces by tag.
 * loadFaceImgResApk must run before the other getters, since it fills the shared maps, tagList and
 * face count that they read. initData derives each face's drawable and description IDs by adding
 * the face index to two fixed base numbers. Lookups go from tag to ID to resource, and a
 * soft-reference cache holds the drawables decoded at load time. A single instance is shared
 * through getInstance.
 */
package calbelia.mafamily.facesystem;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.mofind.android.base.L;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表情资源包读取类。
 * */
public class FaceAccessor {
	private Resources m_FacePkgResources;

	private String m_FacePkgDesc;
	private int m_FaceNum;

	private Map<String, Integer> m_FaceTag2Res = new HashMap<String,Integer>();
	private Map<Integer, SoftReference<Drawable>> m_FaceRes2Drawable = new HashMap<Integer, SoftReference<Drawable>>();
	
	private Map<String, Integer> m_FaceTag2Des = new HashMap<String, Integer>();
	private List<String> tagList;
	

	
	private static volatile FaceAccessor accessor;

	private FaceAccessor() {
	}
	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * instance, and the second check inside the lock stops two racing threads from each creating
	 * one.
	 */
	public static FaceAccessor getInstance() {
		if (null == accessor) {
			synchronized (FaceAccessor.class) {
				if (null == accessor) {
					accessor = new FaceAccessor();
				}
			}
		}
		return accessor;
	}

	/**
	 * 得到表情资源包的初始化类,从中可读取资源及描述名称
	 * 
	 * @param app
	 * @param resApkName
	 *            表情资源包
	 */
	public void loadFaceImgResApk(Application app, String resApkName) {
		AssetManager assetManager = null;
		try {
			// 开启新的资源管理器
			assetManager = AssetManager.class.newInstance();
			// addAssetPath is reached by reflection and given the package path, so the new
			// AssetManager reads resources from that file rather than from the application's own
			// package.
			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
			addAssetPath.invoke(assetManager, resApkName);
		}catch (InstantiationException e) {
			L.e("maf","error--",e);
		} catch (IllegalAccessException e) {
			L.e("maf","error--",e);
		} catch (NoSuchMethodException e) {
			L.e("maf","error--",e);
		} catch (IllegalArgumentException e) {
			L.e("maf","error--",e);
		} catch (InvocationTargetException e) {
			L.e("maf","error--",e);
		}
		
		if (null != m_FacePkgResources) {
			m_FacePkgResources = null;
		}
		
		Resources superRes = app.getResources();
		// Display metrics and configuration come from the application, so strings and drawables
		// from the package resolve for the current screen and locale.
		m_FacePkgResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
		initData();

	}


	/**
	 * 初始化
	 */
	private void initData() {
		m_FacePkgDesc = m_FacePkgResources.getString(FaceDictionary.FACE_RESPKG_DESC_ID);
		// The face count is the first element of an integer array in the package, not a plain
		// integer resource.
		m_FaceNum = m_FacePkgResources.getIntArray(FaceDictionary.FACE_NUM_ID)[0];
		tagList = new ArrayList<String>();

		// 表情包内的图片与描述资源ID按序号连续排列
		for (int i = 0; i < m_FaceNum; ++i) {
			// Tags are the index padded to four digits: i = 7 gives "/ma`fg_0007" and i = 12 gives
			// "/ma`fg_0012".
			if(i<10){
				tagList.add("/ma`fg_000" +i);
			}else{
				tagList.add("/ma`fg_00" +i);
			}
			// Each face's IDs are its index added to one of two fixed base numbers, so face 3 maps
			// to base + 3 in both maps. The package must number both kinds of resource
			// contiguously in tag order.
			m_FaceTag2Res.put(tagList.get(i),2130837504 + i);
			m_FaceTag2Des.put(tagList.get(i),2130903041 + i);
			// Each drawable is decoded once here and held only softly, so the garbage collector
			// may clear this cache under memory pressure.
			Drawable drawable = m_FacePkgResources
					.getDrawable(2130837504 + i);
			SoftReference<Drawable> sr_drawable = new SoftReference<Drawable>(
					drawable);
			m_FaceRes2Drawable.put(2130837504 + i, sr_drawable);
		}
	}
	/**
	 * 获取表情资源包的描述(使用字符串ID来获得，只得到字符串)
	 * 
	 * @return
	 */
	public String getFacePkgDesc() {
		return m_FacePkgDesc;
	}
	
	/**
	 * 获取表情资源包的个数(初始化表情资源时已存储其个数,可以直接返回)
	 * 
	 * @return
	 */
	public int getFaceNum() {
		return m_FaceNum; 
	}
	
	/**
	 * 获取指定表情的描述
	 * 
	 * @param faceMatchTag
	 *            表情标签
	 * @return 描述
	 */
	public String getFaceDesc(String faceMatchTag) {
		// The tag must be one built by initData; an absent tag yields a null Integer, which throws
		// NullPointerException when unboxed.
		int des = m_FaceTag2Des.get(faceMatchTag);
		return m_FacePkgResources.getString(des);
	}
	

	/**
	 * 获取指定表情的对应的Drawable对象
	 * 
	 * @param faceMatchTag
	 *            表情标签
	 * @return Drawable
	 */
	public Drawable getFaceDrawable(String faceMatchTag) {
		int res = m_FaceTag2Res.get(faceMatchTag);
		// Unlike getFaceSRdrawable, this asks Resources for the drawable again on every call
		// instead of using the load-time cache.
		return m_FacePkgResources.getDrawable(res);
	}
	/**
	 * 获取指定表情的对应的软引用Drawable对象
	 * @param faceMatchTag
	 * @return
	 */
	public SoftReference<Drawable> getFaceSRdrawable(String faceMatchTag){
		int res = m_FaceTag2Res.get(faceMatchTag);
		// The returned reference may already have been cleared by the collector, so callers must
		// check its get() for null.
		SoftReference<Drawable> sr_drawable= m_FaceRes2Drawable.get(res);
		return sr_drawable;
	}
	/**
	 * 获取ALL表情的对应的Drawable对象(按tagList里的tag序列)
	 * @return
	 */
	public List<Face> getAllFace(){
		List<Face> faceList = new ArrayList<Face>();
		for(int i = 0; i< m_FaceNum; i++){
			Face face = new Face();
			String tag = tagList.get(i);
			face.setTag(tag);
			face.setDes(getFaceDesc(tag));
			face.setRes(getFaceDrawable(tag));
			faceList.add(face);
		}
		return faceList;
		
	}
	/**
	 * 获取ALL表情的对应的软引用Drawable对象(按tagList里的tag序列)
	 * @return
	 */
	public List<Face> getAllSRface(){
		List<Face> faceList = new ArrayList<Face>();
		for(int i = 0; i< m_FaceNum; i++){
			Face face = new Face();
			String tag = tagList.get(i);
			face.setTag(tag);
			face.setDes(getFaceDesc(tag));
			// get() on a collected reference returns null, so a Face built here can carry a null
			// drawable where getAllFace would have loaded it again.
			face.setRes(getFaceSRdrawable(tag).get());
			faceList.add(face);
		}
		return faceList;
		
	}

}
