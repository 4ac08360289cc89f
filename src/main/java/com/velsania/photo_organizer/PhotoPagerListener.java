package com.velsania.photo_organizer;

/**
 * Passes scroll progress to the PhotoPager and swallows any errors.
 */
class PhotoPagerListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	private final PhotoPager photoView;
	final MainActivity host;

	PhotoPagerListener(final MainActivity host, final PhotoPager photoView) {
		this.host = host;
		this.photoView = photoView;
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		try {
			photoView.setPosition(position, positionOffset);
		} catch (final Exception e) {
		}
	}

	@Override
	public void onPageSelected(final int i) {
	}

	@Override
	public void onPageScrollStateChanged(final int i) {
	}
}
