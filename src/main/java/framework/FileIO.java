/*
 * Gives streams over two places: read-only packaged assets, and files whose names are resolved
 * inside the app's private files directory. Callers own the returned streams and must close them.
 */
package framework;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIO {
	private final AssetManager assets;
	private final File filesDir;

	public FileIO(Context context) {
		assets = context.getAssets();
		filesDir = context.getFilesDir();
	}

	public InputStream readAsset(String fileName) throws IOException {
		return assets.open(fileName);
	}

	public InputStream readFile(String fileName) throws IOException {
		return new FileInputStream(new File(filesDir, fileName));
	}

	public OutputStream writeFile(String fileName) throws IOException {
		File file = new File(filesDir, fileName);
		// Creates any missing parent folders so a name with subfolders can be written.
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	public boolean fileExists(String fileName) {
		return new File(filesDir, fileName).exists();
	}
}
