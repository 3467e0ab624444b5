/*
 * Stand-in for the DroidPlugin plug-in host's PluginManager (not served by any registry).
 * It keeps a record of the plug-in packages installed from their APK files - a copy of each
 * APK, named after the package its manifest declares, in the app's "plugins" folder - and
 * runs none of them.
 */
package com.morgoo.droidplugin.pm;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {

    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    /** installPackage flag: an installed package of the same name is replaced. */
    public static final int INSTALL_REPLACE_EXISTING = 2;

    private static final PluginManager INSTANCE = new PluginManager();

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    private File dir() {
        return ActivityThread.currentApplication().getDir("plugins", Context.MODE_PRIVATE);
    }

    public synchronized int installPackage(String filepath, int flags) throws RemoteException {
        PackageInfo info = readApk(new File(filepath));
        if (info == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        File copy = new File(dir(), info.packageName + ".apk");
        if (copy.exists() && (flags & INSTALL_REPLACE_EXISTING) == 0) {
            return INSTALL_FAILED_ALREADY_EXISTS;
        }
        try (InputStream in = new FileInputStream(filepath); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
        return INSTALL_SUCCEEDED;
    }

    public synchronized void deletePackage(String packageName, int flags) throws RemoteException {
        new File(dir(), packageName + ".apk").delete();
    }

    /**
     * The flags are ignored in this stub, which fills in only packageName, versionCode and
     * versionName from the copied APK's manifest, unlike DroidPlugin, whose PluginManager, like
     * Android's PackageManager, adds the parts of the package that the flags ask for.
     */
    public synchronized PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException {
        return readApk(new File(dir(), packageName + ".apk"));
    }

    public synchronized List<PackageInfo> getInstalledPackages(int flags) throws RemoteException {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        File[] files = dir().listFiles();
        if (files != null) {
            for (File f : files) {
                PackageInfo info = readApk(f);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /** Package name, versionCode and versionName from the APK's binary AndroidManifest.xml. */
    private static PackageInfo readApk(File apk) {
        if (!apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = zip.getInputStream(entry)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            }
            return readManifest(ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static PackageInfo readManifest(ByteBuffer b) {
        String[] strings = null;
        int pos = 8; // after the XML file header
        while (pos + 8 <= b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0001) { // string pool
                strings = readStrings(b, pos);
            } else if (type == 0x0102 && strings != null) { // first start tag: <manifest>
                PackageInfo info = new PackageInfo();
                int attrStart = pos + 16 + (b.getShort(pos + 24) & 0xffff);
                int attrSize = b.getShort(pos + 26) & 0xffff;
                int count = b.getShort(pos + 28) & 0xffff;
                for (int i = 0; i < count; i++) {
                    int a = attrStart + i * attrSize;
                    String name = strings[b.getInt(a + 4)];
                    int raw = b.getInt(a + 8);
                    int data = b.getInt(a + 16);
                    if ("package".equals(name)) {
                        info.packageName = strings[raw];
                    } else if ("versionCode".equals(name)) {
                        info.versionCode = data;
                    } else if ("versionName".equals(name) && raw >= 0) {
                        info.versionName = strings[raw];
                    }
                }
                return info.packageName == null ? null : info;
            }
            if (size <= 0) {
                break;
            }
            pos += size;
        }
        return null;
    }

    private static String[] readStrings(ByteBuffer b, int chunk) {
        int count = b.getInt(chunk + 8);
        boolean utf8 = (b.getInt(chunk + 16) & 0x100) != 0;
        int data = chunk + b.getInt(chunk + 20);
        String[] out = new String[count];
        for (int i = 0; i < count; i++) {
            int p = data + b.getInt(chunk + 28 + i * 4);
            if (utf8) {
                p += (b.get(p) & 0x80) != 0 ? 2 : 1; // length in characters
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (b.get(p + 1) & 0xff);
                    p++;
                }
                byte[] s = new byte[len];
                for (int j = 0; j < len; j++) {
                    s[j] = b.get(p + 1 + j);
                }
                out[i] = new String(s, Charset.forName("UTF-8"));
            } else {
                int len = b.getShort(p) & 0xffff;
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7fff) << 16) | (b.getShort(p + 2) & 0xffff);
                    p += 2;
                }
                char[] s = new char[len];
                for (int j = 0; j < len; j++) {
                    s[j] = b.getChar(p + 2 + j * 2);
                }
                out[i] = new String(s);
            }
        }
        return out;
    }
}
