package app.device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a shell command and collects its exit code and output.
 */
public class ShellUtils {

    /**
     * code stays -1 when the shell could not be started or waited for; errorMsg then holds the
     * exception message.
     */
    public static class CommandResult {
        public int code = -1;
        public String successMsg;
        public String errorMsg;
    }

    public static CommandResult execCommand(String command, boolean isRoot) {
        CommandResult result = new CommandResult();
        Process process = null;
        try {
            // With isRoot the command runs through su instead of sh.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            OutputStream stdin = process.getOutputStream();
            // The trailing exit ends the shell after the command, so the streams reach their end
            // and waitFor returns.
            stdin.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            stdin.flush();
            stdin.close();
            // stdout is read to its end before stderr is read.
            result.successMsg = readAll(process.getInputStream());
            result.errorMsg = readAll(process.getErrorStream());
            result.code = process.waitFor();
        } catch (Exception e) {
            result.errorMsg = String.valueOf(e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }
}
