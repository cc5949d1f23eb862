/*
 * Checks that the package manager finds exactly one service for the wallpaper service action, that
 * it is LiveWallPaperFunctionality, guarded by BIND_WALLPAPER, and that WallpaperInfo can be built
 * from what the manifest declares.
 */
package com.miriren.services;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J0: the phone lists the wallpaper as it finds it in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListingTest {

	@Test
	public void theServiceIsListedAsALiveWallpaper() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);

		assertEquals(1, found.size());
		ResolveInfo resolveInfo = found.get(0);
		assertEquals(LiveWallPaperFunctionality.class.getName(), resolveInfo.serviceInfo.name);
		// The system binds only to wallpaper services that require BIND_WALLPAPER.
		assertEquals(Manifest.permission.BIND_WALLPAPER, resolveInfo.serviceInfo.permission);
		// The WallpaperInfo constructor parses the wallpaper meta-data read through GET_META_DATA
		// and throws if it is missing or malformed, which fails the test.
		WallpaperInfo info = new WallpaperInfo(context, resolveInfo);
		assertEquals(LiveWallPaperFunctionality.class.getName(), info.getServiceName());
	}
}
