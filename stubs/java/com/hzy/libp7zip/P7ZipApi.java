// Stand-in for libp7zip (native, not served): runs a "7z x 'archive' '-odir'" command line with
// commons-compress. Returns 0 on success, 2 on a failed extraction, 7 on a command it can't run.
package com.hzy.libp7zip;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P7ZipApi {
    public static int executeCommand(String command) {
        List<String> args = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(command);
        while (m.find()) args.add(m.group(1) != null ? m.group(1) : m.group(2));
        // Only 7z-format archives open here, and tokens after the fourth (switches such as -y or
        // -p) are ignored, unlike p7zip's 7z x, which unpacks other formats and honours those
        // switches.
        if (args.size() < 4 || !args.get(0).equals("7z") || !args.get(1).equals("x") || !args.get(3).startsWith("-o")) return 7;
        File out = new File(args.get(3).substring(2));
        try (SevenZFile archive = SevenZFile.builder().setFile(args.get(2)).get()) {
            for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null; ) {
                File file = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = archive.read(buf)) > 0; ) os.write(buf, 0, n);
                }
            }
            return 0;
        } catch (IOException e) {
            return 2;
        }
    }
}
