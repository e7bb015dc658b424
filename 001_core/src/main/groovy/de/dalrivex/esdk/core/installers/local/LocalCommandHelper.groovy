/*
 * Runs shell commands and file copies on the local machine for the installer. executeCmd wraps
 * each command so that it sources the environment printed by denv.sh in the home directory, then
 * runs in the client directory through sh -c. Two StreamGobbler threads drain stdout and stderr
 * while the process runs. A nonzero exit raises EsdkException with the collected stderr; otherwise
 * stdout is returned. The copy overloads return an empty string.
 */
package de.dalrivex.esdk.core.installers.local

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.EsdkException

import org.apache.commons.io.FileUtils

import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

public class LocalCommandHelper implements CommandHelper {

    private String abasHomeDir
    private String abasClientDir

    LocalCommandHelper(String abasHomeDir, String abasClientDir) {
        this.abasHomeDir = abasHomeDir
        this.abasClientDir = abasClientDir
    }

    private String getCommand(String cmd) {
        // Example: home /abas, client /erp and cmd ls give "cd /abas && eval $(sh ./denv.sh) && cd
        // /erp && ls"; the escaped dollar keeps Groovy from interpolating. Paths are not quoted.
        return "cd " + abasHomeDir + " && eval \$(sh ./denv.sh) && cd " + abasClientDir + " && " + cmd
    }

    @Override
    public String executeCmd(String cmd) {
        String addedCmd = getCommand(cmd)
        String[] fullCmd = ["sh", "-c", addedCmd]

        Process p = null
        try {
            ProcessBuilder pb = new ProcessBuilder(fullCmd)
            p = pb.start()

            // read stdout and stderr in separate threads
            StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream())
            StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream())

            // Both readers start before waitFor, because an unread pipe can fill and stall the
            // child process.
            outputGobbler.start()
            errorGobbler.start()

            // On failure only the stderr thread is joined, since only its text is reported. The
            // EDP password that the ERP's shell tools take as -p is masked in the message.
            if(p.waitFor() != 0) {
                errorGobbler.join()
                String shownCmd = cmd.replaceAll(/(\.sh\b[^|;&]*?\s-p\s+)('(?:[^']|'\\'')*'|\S+)/, '$1****')
                throw new EsdkException("Problem while executing " + shownCmd + ":\n" + errorGobbler.outputBuilder.toString())
            }

            outputGobbler.join()
            return outputGobbler.outputBuilder.toString()
        } catch (Throwable t) {
            // Any failure, including the EsdkException above, kills the process before rethrowing.
            if (p != null) {
                p.destroyForcibly()
            }
            throw t
        }
    }

    @Override
    public String copyCmd(File source, String target) {
        File baseFile = new File(target)
        // The source is copied into an existing target directory under its own name, else to the
        // target path itself; a missing source is silently skipped.
        File targetFile = baseFile.isDirectory() ? new File(baseFile, source.name) : baseFile

        // source exists?
        if (source.exists()) {
            if(source.isDirectory()) {
                FileUtils.copyDirectory(source, targetFile)
            }
            else {
                Files.copy(source.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
            }
        }
        return ""
    }

    @Override
    public String copyCmd(String source, File target) {
        File sourceFile = new File(source)
        // A folder's content is copied into target, a plain file into the target directory.

        // source exists?
        if (sourceFile.exists()) {
            // is a folder?
            if (sourceFile.isDirectory()) {
                FileUtils.copyDirectory(sourceFile, target)
            } else {
                FileUtils.copyFileToDirectory(sourceFile, target)
            }
        }
        return ""
    }

    @Override
    public String copyCmd(InputStream source, String target) {
        // Without copy options this throws if the target already exists.
        Files.copy(source, Paths.get(target))
        return ""
    }

    @Override
    public String getAbasHomeDir() {
        return abasHomeDir
    }

    @Override
    public String getAbasClientDir() {
        return abasClientDir
    }
}
