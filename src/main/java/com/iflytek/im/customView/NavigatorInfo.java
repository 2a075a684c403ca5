package com.iflytek.im.customView;

/**
 * 导航项：名称、图标，以及对应的 Fragment 类（为空时表示点击打开其他页面）。
 */
public class NavigatorInfo {
	private final int mNameId;
	private final int mIconId;
	private final Class<?> mClazz;

	public NavigatorInfo(int nameId, int iconId, Class<?> clazz) {
		mNameId = nameId;
		mIconId = iconId;
		mClazz = clazz;
	}

	public int getNameId() {
		return mNameId;
	}

	public int getIconId() {
		return mIconId;
	}

	public Class<?> getClazz() {
		return mClazz;
	}
}
