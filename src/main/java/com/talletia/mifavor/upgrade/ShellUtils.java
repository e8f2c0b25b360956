/*
 * Runs shell commands by starting a sh or su process, writing the commands to its standard input
 * and optionally collecting its output. runCommand wraps a single command in an array for
 * runCommands, which returns a CommandResult holding the exit code and the captured text. The
 * process, stream and readers live only within one call and are closed and destroyed before it
 * returns.
 */
package com.talletia.mifavor.upgrade;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 文件名: ShellUtils
 *
 * Shell 命令执行接口
 */

public class ShellUtils {

    /**
     * 运行shell命令
     * @param command 命令
     * @param isRoot 是否ROOT
     * @param isNeedResultMsg 是否需要返回信息
     * @return 执行结果对象
     */
    public static CommandResult runCommand(String command, boolean isRoot,
                                           boolean isNeedResultMsg) {
        return runCommands(new String[]{ command }, isRoot, isNeedResultMsg);
    }

    /**
     *  运行一组命令
     * @param commands 命令数组
     * @param isRoot 是否ROOT
     * @param isNeedResultMsg is need to return msg
     * @return 执行结果
     */
    public static CommandResult runCommands(String[] commands, boolean isRoot,
                                            boolean isNeedResultMsg) {
        // Stays -1 for a null or empty array and whenever starting or waiting on the process
        // throws; in the empty case both messages are null as well.
        int result = -1;
        if ((commands == null) || (commands.length == 0)) {
            return new CommandResult(result, null, null);
        }

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream dataOutputStream = null;

        try {
            // With isRoot the commands run under su, otherwise under plain sh; each command goes
            // to the shell's stdin as one line.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            dataOutputStream = new DataOutputStream(process.getOutputStream());

            for (String command : commands) {
                // Null entries are skipped, so an array holding only nulls still starts a shell
                // that receives nothing but exit.
                if (command != null) {
                    dataOutputStream.write(command.getBytes());
                    dataOutputStream.writeBytes("\n");
                    dataOutputStream.flush();
                }
            }
            // The trailing exit makes the shell end after the last command, which lets readLine
            // reach end of stream and lets waitFor return.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();

            // Without isNeedResultMsg both messages come back null and the output is never read.
            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();

                successResult = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                errorResult = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()));

                String line;
                while ((line = successResult.readLine()) != null) {
                    // Line breaks are dropped as lines are appended, so multi-line output becomes
                    // one string; stderr is read only after stdout has reached end of stream.
                    successMsg.append(line);
                }
                while ((line = errorResult.readLine()) != null) {
                    errorMsg.append(line);
                }
            }
            // Output is read before waiting, so a command that fills the pipe buffer is not blocked
            // before it exits.
            result = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // destroy runs both after a normal waitFor and after an exception, so a shell still
            // alive in the failure case is ended too.
            if (process != null) {
                process.destroy();
            }
        }
        return new CommandResult(result, successMsg == null ? null
                : successMsg.toString(), errorMsg == null ? null : errorMsg
                .toString());
    }

    /**
     *
     * 文件名: CommandResult
     *
     * Shell指令返回结果
     */
    public static class CommandResult {

        /**
         * result of command  -1:failed result!=-1:succeed
         */
        public int result;

        public String successMsg;

        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
