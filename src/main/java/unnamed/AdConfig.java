package unnamed;

/**
 * 各广告平台的应用编号. The values are placeholders: the ad SDKs are stand-ins (see stubs/).
 */
public class AdConfig {
	public static String getWapsAppId() {
		return "waps-app-id";
	}

	public static String getDianruKeycode() {
		return "dianru-keycode";
	}

	public static String getKuguoCooId() {
		return "kuguo-coo-id";
	}

	public static String getAdChinaSpaceId() {
		return "adchina-space-id";
	}

	public static String getBannerPublishId() {
		return "banner-publish-id";
	}
}
