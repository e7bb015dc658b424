package de.dalrivex.esdk.core.is;

/**
 * A bean holding information on one InfoSys java class for installation.
 * 
 *
 */
public class InfosysInstallCommand {

    /**
     * Both values are stored exactly as given, with no null or empty checks, and cannot change
     * after construction.
     */
    private String workingDir;
    private String isName;

    /**
     * @param workingDir
     *            Working directory of java compile command
     * @param isName
     *            InfoSys name of java class that should be installed
     */
    public InfosysInstallCommand(String workingDir, String isName) {
        this.workingDir = workingDir;
        this.isName = isName;
    }

    public String getWorkingDir() {
        return workingDir;
    }

    public String getIsName() {
        return isName;
    }
}
