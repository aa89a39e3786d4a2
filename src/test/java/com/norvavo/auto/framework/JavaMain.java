/*
 * Starts a main class in a child JVM, in a given working directory. The child gets the test's
 * class path, each property as a -D option, and the extra environment variables. It waits for the
 * child to end and returns the exit code along with stdout and stderr combined.
 */
package com.norvavo.auto.framework;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command (a main class) of the build in its own JVM, as a user starts it: in a given
 * folder, with system properties and environment variables.
 */
public final class JavaMain {

    public final int exitCode;
    public final String output;

    private JavaMain(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    public static JavaMain run(File dir, Map<String, String> properties, Map<String, String> environment, String mainClass,
                               String... args) throws Exception {
        // Under Surefire its own property holds the test class path. Otherwise the current JVM's
        // class path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        command.add("-cp");
        command.add(classPath);
        properties.forEach((key, value) -> command.add("-D" + key + "=" + value));
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // Stderr is merged into stdout, so output holds both in the order the child wrote them.
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        builder.environment().putAll(environment);
        Process process = builder.start();
        // The output is read to its end before waiting, so a child that writes a lot cannot block
        // on a full pipe. The three-minute limit only starts once the child has closed its output.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A child still running after three minutes is killed, and everything it printed goes into
        // the exception message.
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end: " + output);
        }
        return new JavaMain(process.exitValue(), output);
    }
}
