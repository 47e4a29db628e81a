package calbelia.mafamily.facesystem;

/**
 * 一个已安装的表情资源包（只含资源的 apk）。
 */
public class FacePackage {
	/** 资源包文件名，如 normalface.apk */
	public String pluginName;
	/** 资源包在本机的绝对路径，交给 FaceAccessor.loadFaceImgResApk 用 AssetManager.addAssetPath 加载 */
	public String pluginPath;

	/**
	 * Both values are stored exactly as given; neither is checked here.
	 */
	public FacePackage(String pluginName, String pluginPath) {
		this.pluginName = pluginName;
		this.pluginPath = pluginPath;
	}
}
