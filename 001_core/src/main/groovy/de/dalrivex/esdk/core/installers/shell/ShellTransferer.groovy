/*
 * Installs an app's settings into a client directory by building shell command strings and running
 * them through CommandHelper. For fop.txt, JSON entries are written line by line into a temporary
 * file between app start and end markers and converted with s3_conv. That content then replaces
 * any earlier block for the same app inside fop.txt. The other transfers append missing
 * logging-property lines, insert missing mandantdir.env keys after the client's BEGIN line, and
 * copy a file tree using per-file options read from a .config file in each folder.
 */
package de.dalrivex.esdk.core.installers.shell

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.transfer.FOPEntry
import de.dalrivex.esdk.core.transfer.Transferer
import groovy.io.FileType
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

public class ShellTransferer implements Transferer {

    public static final Logger logger = Logging.getLogger(ShellTransferer)
    public static final String fileConfig = '.config'
    final CommandHelper helper
    final String abasClientDir
    final AbasConfig abasConfig
    private ObjectMapper mapper = new ObjectMapper()
    private String appId
    private String tmpDir
    /**
     * Per-app name of the temporary FOP file, e.g. appId "myapp" gives "fop.txt.myapp", so apps do
     * not share it.
     */
    private final String tmpFopTxt

    ShellTransferer(final CommandHelper helper, final AbasConfig abasConfig, String appId) {
        this.tmpFopTxt = "fop.txt." + appId
        this.helper = helper
        this.abasClientDir = helper.abasClientDir
        this.abasConfig = abasConfig
        this.appId = appId
    }

    /**
     * Appends the line only when grep -F finds no line containing it as fixed text, so reruns add
     * no duplicates; the target is resolved against abasConfig.clientDir.
     */
    private void transferDataByLine(String line, String mandantLocation) {
        String target = "${abasConfig.clientDir}/$mandantLocation"
        String quotedLine = shellQuote(line)
        def command = "grep -q -F ${quotedLine} ${target} || LC_ALL=en_US.UTF-8 echo ${quotedLine} >> ${target}"
        helper.executeCmd(command)
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell reads
     * it literally, e.g. it's becomes 'it'\''s'.
     */
    private static String shellQuote(Object value) {
        return "'" + value.toString().replace("'", "'\\''") + "'"
    }

    /**
     * Escapes backslash, the | delimiter and & (whole match) for the sed replacement in
     * transferMandantdirEnv, and turns newlines into \n, e.g. a|b&c becomes a\|b\&c.
     */
    private static String sedReplacement(Object value) {
        return value.toString().replaceAll(/[\\|&]/) { "\\" + it }.replace("\n", "\\n")
    }

    /**
     * A missing source file is ignored without error.
     */
    private void transferDataByLine(File sourceFile, String mandantLocation) {
        if (sourceFile.exists()) {
            sourceFile.eachLine {
                transferDataByLine(it, mandantLocation)
            }
        }
    }

    @Override
    void transferFOPtxt(File fopJson) {
        // Created before the try, so if createTmpDir throws there is nothing for the finally block
        // to delete.
        tmpDir = createTmpDir()
        try {
            if (fopJson.exists()) {
                insertAppIdentificationComment("start")
                insertFopEntries(fopJson)
                insertAppIdentificationComment("end")
                convertToS3Charset()
            } else {
                // Without JSON the temporary file stays empty, so the steps below strip the app's
                // existing block from fop.txt.
                helper.executeCmd("touch ${abasClientDir}/${tmpDir}/${tmpFopTxt}")
            }
            logFileContent(tmpFopTxt)

            // Every line from the start marker to the end marker except the start marker is
            // deleted, leaving one placeholder line; without a marker the copy equals fop.txt.
            duplicateFopTxtWithOnlyAppStartMarker(tmpDir + '/fop.txt.new')

            // The placeholder takes the temporary file's content, which begins with the start
            // marker again, so the new block sits where the old one was.
            replaceAppStartMarker()

            changeFopTxt('fop.txt.new')
        } finally {
            deleteTmpDir(tmpDir)
        }
    }

    private void insertFopEntries(File fopJson) {
        // Each entry is rendered with its group number from abasConfig; identical lines are
        // skipped by transferDataByLine.
        List fopEntries = mapper.readValue(fopJson, new TypeReference<List<FOPEntry>>() {})
        fopEntries.each { entry ->
            transferDataByLine(entry.getFopTxtString(entry.getGrpNumber(abasConfig)), tmpDir + "/" + tmpFopTxt)
        }
    }

    private def deleteTmpDir(String tmpDir) {
        return helper.executeCmd("rm -rf ${abasClientDir}/${tmpDir}")
    }

    // copies the new file over fop.txt and appends the app's entries if its start marker is still missing
    private def changeFopTxt(def with) {
        helper.executeCmd("cp ${abasClientDir}/${tmpDir}/${with} ${abasClientDir}/fop.txt")
        return helper.executeCmd("grep -q -F '#### ${appId}.start ####' ${abasClientDir}/fop.txt || cat ${abasClientDir}/${tmpDir}/${tmpFopTxt} >> ${abasClientDir}/fop.txt")
    }

    // replaces the app's start marker with the content of the temporary fop.txt
    private def replaceAppStartMarker() {
        return helper.executeCmd("gawk -i inplace -v r=\"\$(cat ${abasClientDir}/${tmpDir}/${tmpFopTxt})\" '{gsub(/#### ${appId}.start ####/,r)}1' ${abasClientDir}/${tmpDir}/fop.txt.new")
    }

    private def logFileContent(def file) {
        // Output is trimmed so a file holding only whitespace is reported as having no lines.
        def fopLines = helper.executeCmd("cat ${abasClientDir}/${tmpDir}/${file}").trim()
        return fopLines.isEmpty() ? logger.lifecycle("no lines to add to fop.txt") : logger.lifecycle("add the following lines to fop.txt: ${fopLines}")
    }

    // copies fop.txt, keeping only the start marker of the app's block
    private def duplicateFopTxtWithOnlyAppStartMarker(def to) {
        return helper.executeCmd("sed '/#### ${appId}.start ####/,/#### ${appId}.end ####/{/#### ${appId}.start ####/!d;}' ${abasClientDir}/fop.txt > ${abasClientDir}/${to}")
    }

    private def createTmpDir() {
        // The template is a relative name; later commands prefix it with abasClientDir.
        def tmpDir = (helper.executeCmd("mktemp -d \"\$(basename fop.txt.${appId}).XXXXXXXXXXXX\"")).trim()

        // The echo prints only when the directory exists, so empty output means mktemp failed and
        // aborts the transfer.
        def tmpDirState = helper.executeCmd("[ -d \"${tmpDir}\" ] && echo \"Temporary directory ${tmpDir} exists.\"")
        if (tmpDirState.trim().isEmpty()) {
            throw new EsdkException("${tmpDir} does not exists in ${abasClientDir} but is expected to")
        }
        logger.lifecycle(tmpDirState)
        return tmpDir
    }

    private def convertToS3Charset() {
        logger.lifecycle("converting charset for ${tmpDir}/${tmpFopTxt}")
        // Input and output directories are the same, so the temporary file is converted in place.
        return helper.executeCmd("s3_conv -I ${abasClientDir}/${tmpDir} -O ${abasClientDir}/${tmpDir} 51 ${tmpFopTxt}")
    }

    private def insertAppIdentificationComment(def marker) {
        // Produces lines such as "#### myapp.start ####", which the sed, gawk and grep steps
        // search for.
        return transferDataByLine("#### ${appId}.${marker} ####", tmpDir + "/" + tmpFopTxt)
    }

    @Override
    void transferLogProps(File logPropFile) {
        transferDataByLine(logPropFile, "java/log/config/logging.custom.properties")
    }

    @Override
    void transferMandantdirEnv(final File mandantdirEnv, final String homeDir, final String clientID) {
        // A missing or empty file skips everything, including envmake.
        if (!mandantdirEnv.exists() || mandantdirEnv.length() <= 0) {
            return
        }
        Properties props = new Properties()
        mandantdirEnv.withInputStream { props.load(it) }
        logger.lifecycle(props.toString())
        // A key whose text already appears in mandantdir.env is left alone; otherwise, with
        // clientID 1, key A and value b, "BEGIN = 1" becomes "BEGIN = 1 " plus a new line "  A=b".
        props.each { key, val ->
            def firstCmd = "grep -q -F ${shellQuote(key)} ${homeDir}/mandantdir.env"
            def sedScript = "s|BEGIN = ${clientID}|BEGIN = ${clientID} \\n  ${sedReplacement(key)}=${sedReplacement(val)}|g"
            def secondCmd = "sed -i -e ${shellQuote(sedScript)} ${homeDir}/mandantdir.env"
            def sumCmd = "${firstCmd} || ${secondCmd}"
            helper.executeCmd(sumCmd)
        }
        // Runs once after all keys, even when none was inserted.
        helper.executeCmd("cd ${homeDir} && envmake -B")
    }

    @Override
    void transferFiles(File filesFolder) {
        if (!filesFolder.exists()) {
            return
        }
        // Each subdirectory is created by its relative path; mkdir failures such as an existing
        // directory are swallowed.
        filesFolder.eachFileRecurse FileType.DIRECTORIES, { dir ->
            try {
                helper.executeCmd("mkdir ${filesFolder.toURI().relativize(dir.toURI()).path}")
            } catch (Exception ignore) { }
            // Files in subdirectories are passed as relative paths such as conf/a.txt, which sets
            // their destination subfolder.
            dir.eachFile FileType.FILES, {
                def relPath = new File(filesFolder.toURI().relativize(it.toURI()).toString())
                logger.lifecycle("Handling file ${it} now from folder ${dir} . Its relative path is ${relPath}")
                processFile(dir, relPath)
            }
        }
        // Top-level files are passed by bare name and land directly in abasClientDir.
        filesFolder.eachFile FileType.FILES, {
            processFile(it.parentFile, it.name)
        }
    }


    /**
     * The inner return ends only that closure call, so scanning goes on and the last line starting
     * with "name=" is returned; "" (falsy) when there is none or no list file.
     */
    public static  String isFileListed(File listFile, String fileNameToFind) {
        String fileFound = ""
        if (listFile.exists()) {
            listFile.eachLine {
                if (it.startsWith(fileNameToFind + "=")) {
                    fileFound = it
                    return
                }
            }
        }
        return fileFound
    }

    public void processFile(File folder, fileName){
        def fileToCopy = new File("${fileName}")
        // The parent of the relative path picks the subfolder, e.g. conf/a.txt goes to
        // abasClientDir/conf.
        def destination = abasClientDir + (fileToCopy.parent ? "/"+fileToCopy.parent : "")
        def file = new File(folder.canonicalPath + "/" + fileToCopy.name)
        def baseName = file.getName()
        // Rules come from the .config in the file's own folder, in lines such as
        // start.sh=nooverwrite,x.
        def fileListed = isFileListed(new File(folder.canonicalPath + "/" + fileConfig), baseName)
        if(fileListed){  // If there are specific rules for this file
            def split = fileListed.split("=", 2)
            if(split.length < 2)  // Just copy the file when no specials are applied
                helper.copyCmd(file, destination)
            else {
                // Options must match exactly, so spaces after commas keep an option from applying.
                def options = split[1].split(",")
                if(options.contains("nooverwrite")) {
                    def testCmd = "if [ -e '${abasClientDir}/${fileToCopy}' ]; then echo 'file found'; fi"
                    // Backslashes from Windows-style relative paths are turned into slashes for
                    // the shell; the later commands do the same.
                    testCmd = testCmd.replaceAll("\\\\", "/")
                    logger.lifecycle("Testing if " + fileName + " is there")
                    def processOut = helper.executeCmd(testCmd)
                    // Any non-empty output means the target exists, and the file is skipped with
                    // no other option applied.
                    if(processOut)  // When file already there we just jump over the copy step
                    {
                        logger.lifecycle("File should not be overwritten, skipping " + fileName)
                        return
                    }
                }
                helper.copyCmd(file, destination)
                if(options.contains("crlf")){
                    def crlfCmd = "crlf- ${abasClientDir}/${fileToCopy}"
                    crlfCmd = crlfCmd.replaceAll("\\\\", "/")
                    logger.lifecycle("Applying CRLF- on file " + fileName)
                    helper.executeCmd(crlfCmd)
                }
                // Options run in order crlf, rw, ro, x, so when both rw and ro are listed the
                // later chmod 444 wins.
                if(options.contains("rw")){
                    def chmodCmd = "chmod 666 ${abasClientDir}/${fileToCopy}"
                    chmodCmd = chmodCmd.replaceAll("\\\\", "/")
                    logger.lifecycle("Applying RW on file " + fileName)
                    helper.executeCmd(chmodCmd)
                }
                if(options.contains("ro")){
                    def chmodCmd = "chmod 444 ${abasClientDir}/${fileToCopy}"
                    chmodCmd = chmodCmd.replaceAll("\\\\", "/")
                    logger.lifecycle("Applying RO on file " + fileName)
                    helper.executeCmd(chmodCmd)
                }
                // Adds execute permission on top of whatever rw or ro set.
                if(options.contains("x")){
                    def chmodCmd = "chmod +x ${abasClientDir}/${fileToCopy}"
                    chmodCmd = chmodCmd.replaceAll("\\\\", "/")
                    logger.lifecycle("Applying X on file " + fileName)
                    helper.executeCmd(chmodCmd)
                }
            }
        }else {
            helper.copyCmd(file, destination)
        }
    }
}
