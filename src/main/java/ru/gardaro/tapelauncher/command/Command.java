package ru.gardaro.tapelauncher.command;

public class Command {
    /**
     * 7z command line: extract the archive with its folders into destination, overwriting all.
     */
    public static String getExtractCmd(String archive, String destination) {
        return String.format("7z x '%s' '-o%s' -aoa", archive, destination);
    }
}
