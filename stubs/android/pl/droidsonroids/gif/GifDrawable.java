// Stands in for android-gif-drawable's GifDrawable, whose native decoder cannot load here: the platform decodes the image (first frame).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
	public GifDrawable(Resources res, int id) throws IOException {
		super(res, decoded(BitmapFactory.decodeResource(res, id)));
	}

	public GifDrawable(byte[] bytes) throws IOException {
		super(null, decoded(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
	}

	private static Bitmap decoded(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			throw new IOException("not an image");
		}
		return bitmap;
	}
}
