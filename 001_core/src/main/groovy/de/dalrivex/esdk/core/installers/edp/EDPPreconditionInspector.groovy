/*
 * Checks build preconditions, given as task strings, against an abas system over EDP. Each entry
 * is split at its first '=' into a task name and an option, and a fresh EDP session is opened for
 * that entry. The name selects either a regex match of the abas version number or a check that the
 * listed work directories exist and are active. Any other name throws. The session is ended after
 * each entry, and the first failed check stops the loop with an exception.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.ceks.jedp.EDPQuery
import de.dalrivex.ceks.jedp.EDPSession
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.hooks.PreconditionInspector

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * Check preconditions from build.gradle using EDP.
 *
 */
class EDPPreconditionInspector implements PreconditionInspector {
    private static final Logger logger = Logging.getLogger(EDPPreconditionInspector)
    private AbasConfig config

    /**
     * Creates a new {@code EDPPreconditionInspector}.
     *
     * @param config the abas configuration (e.g. EDP server, company code, &hellip;)
     */
    EDPPreconditionInspector(AbasConfig config) {
        this.config = config
    }

    @Override
    void checkPreconditions(List<String> tasks) {
        if (!tasks.isEmpty()) {
            def edpSession

            for (String taskWithOptions in tasks) {
                String task = null
                // Stays empty when the entry has no '='. A bare "version" then compiles an empty
                // pattern, which matches only an empty version string.
                String taskOption = ""
                if (taskWithOptions.contains("=")) {
                    (task, taskOption) = taskWithOptions.split("=", 2)
                } else {
                    task = taskWithOptions
                }

                edpSession = EDPSessionHelper.beginEDPSession(config, "abas Essentials SDK - check abas version and workdirs")

                try {
                    switch (task) {
                        case "workDirs":
                            checkWorkDirs(taskOption, edpSession)
                            break
                        case "version":
                            checkVersion(taskOption, edpSession)
                            break
                        default:
                            throw new RuntimeException("Unknown task: " + task)
                    }

                } finally {
                    edpSession.endSession()
                }
            }
        } else {
            logger.lifecycle("No hooks to check!\n" +
                    "If you want to check hooks, add them to the hooks section in your build.gradle file")
        }
    }

    void checkVersion(String versionPattern, EDPSession edpSession) {
        def abasVersion = edpSession.getABASVersionNumber()
        // matches() requires the whole version string to fit the pattern, not only part of it.
        Matcher versionMatcher = Pattern.compile(versionPattern).matcher(abasVersion)
        if (!versionMatcher.matches()) {
            throw new RuntimeException("Wrong abas version number.\n" +
                    "Version is: " + abasVersion)
        }
        logger.lifecycle("Version number: Checked")
    }

    void checkWorkDirs(String workDirs, EDPSession edpSession) {

        String[] workDirArray = workDirs.split(",")

        EDPQuery queryUser = edpSession.createQuery()
        // The first field read from this query becomes the nummer filter of the next query.
        queryUser.startQuery("12:11", "", "id=.", true, "arbber")
        queryUser.getNextRecord()
        def verz = queryUser.getField(1)

        EDPQuery query = edpSession.createQuery()
        query.startQuery("85:2", "", "nummer=${verz}", true, "verz,verzakt")
        while (query.getNextRecord()) {
            def workDir = query.getField(1)
            def isAktive = query.getField(2)

            // Only directories flagged "ja" count. Each match removes every equal entry from the
            // array, so whatever remains after the loop was not found active.
            if (isAktive == "ja" && workDirArray.contains(workDir)) {
                workDirArray -= workDir
            }
        }

        if (workDirArray.size() > 0) {
            throw new RuntimeException("Work directory is missing: " + workDirArray.toString())
        }
        logger.lifecycle("Working directories: Checked")
    }

}
