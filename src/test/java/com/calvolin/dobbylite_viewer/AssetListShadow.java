/*
 * Replaces AssetManager's native listing in Robolectric runs on SDK 34 and later: it calls the
 * parent's listing and cuts each returned path down to its first segment.
 */
package com.calvolin.dobbylite_viewer;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Host fix: Robolectric lists a zipped asset folder with the paths of everything below it ("Shirting/a.dlt"),
 * where Android lists only its direct children ("Shirting"). Registered in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34, isInAndroidSdk = false)
public class AssetListShadow extends ShadowArscAssetManager14 {

	@Implementation(minSdk = 34)
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// The LinkedHashSet drops repeats but keeps the order names first appear in.
		// Shirting/a.dlt and Shirting/b.dlt give a single Shirting, and a name without a slash is
		// kept whole.
		LinkedHashSet<String> children = new LinkedHashSet<>();
		for (String name : ShadowArscAssetManager14.nativeList(ptr, path))
			children.add(name.split("/")[0]);
		return children.toArray(new String[0]);
	}
}
