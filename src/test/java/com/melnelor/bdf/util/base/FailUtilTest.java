/*
 * Tests FailUtil.exit by running it in a separate JVM, because the call ends the process it runs
 * in. runChild starts this same class as the child's main with the given arguments and collects
 * the child's combined output. It returns the exit code joined to that output. The test expects
 * code 7 and "system failed : boom" when a code is passed, and code 99 when only the message is
 * passed.
 */
package com.melnelor.bdf.util.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

public class FailUtilTest {
    // 子 JVM 入口: FailUtil 会结束 JVM
    public static void main(String[] args) {
        if (args.length == 2) {
            FailUtil.exit(Integer.parseInt(args[0]), args[1]);
        }
        // Reached only with one argument, since the two-argument call above is expected to end the
        // child JVM.
        FailUtil.exit(args[0]);
    }

    @Test
    public void exitPrintsMessageAndEndsWithGivenCodeOr99() throws Exception {
        assertEquals("7:system failed : boom", runChild("7", "boom"));
        assertEquals("99:system failed : boom", runChild("boom"));
    }

    private static String runChild(String... args) throws Exception {
        // The command holds the java binary, -cp, the classpath and this class name, and the test
        // arguments are copied in from index 4.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = FailUtilTest.class.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Merging stderr into stdout captures the message whichever stream FailUtil writes it to.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is read to the end before waitFor so the child cannot block on a full pipe.
        try (InputStream in = process.getInputStream()) {
            byte[] buff = new byte[1024];
            for (int n; (n = in.read(buff)) != -1; ) {
                out.write(buff, 0, n);
            }
        }
        // Trimming drops the trailing newline, giving strings such as "7:system failed : boom".
        return process.waitFor() + ":" + out.toString().trim();
    }
}
