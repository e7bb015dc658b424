/*
 * Redeploys an app on every jfopserver found in the working directory by passing one shell
 * pipeline to the CommandHelper three times: first for the given app, then for DEFAULT, then for
 * DEFAULT_SHARED.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.app.AppRedeployer

class ShellRedeployer implements AppRedeployer {

	private CommandHelper helper

	ShellRedeployer(CommandHelper helper) {
		super()
		this.helper = helper
	}

	@Override
	public void redeploy(String appName) {
		// For each file matching jfopserver.*, the name loses its last four characters, and the
		// text after the last dot becomes the config name. For example, jfopserver.h.k.cfg gives
		// jfopserver.h.k and config k. The -c option is left out only when the trimmed name equals
		// jfopserver.$HOST_HOMEDIR, which the shell expands because this is a single-quoted Groovy
		// string.
		helper.executeCmd(
				'export MYJFOP="jfopserver.$HOST_HOMEDIR" && ls jfopserver.* | '
				+ 'xargs -I \'{}\' bash -c '
				+ '\'export MYVAR="{}" ; export MYVAR2="${MYVAR:: ${#MYVAR} - 4}"; '
				+ 'export MYFSCONF="${MYVAR2##*.}"; if [ $MYVAR2 == $MYJFOP ]; '
				+ 'then jfopserver_cmds.sh -r -a ' + appName +'; else '
				+ 'jfopserver_cmds.sh -c $MYFSCONF -r -a ' + appName +'; fi\'')
		// Same loop, repeated for the DEFAULT app.
		helper.executeCmd(
				'export MYJFOP="jfopserver.$HOST_HOMEDIR" && ls jfopserver.* | '
				+ 'xargs -I \'{}\' bash -c '
				+ '\'export MYVAR="{}" ; export MYVAR2="${MYVAR:: ${#MYVAR} - 4}"; '
				+ 'export MYFSCONF="${MYVAR2##*.}"; if [ $MYVAR2 == $MYJFOP ]; '
				+ 'then jfopserver_cmds.sh -r -a DEFAULT; else '
				+ 'jfopserver_cmds.sh -c $MYFSCONF -r -a DEFAULT; fi\'')
		// Same loop, repeated for the DEFAULT_SHARED app.
		helper.executeCmd(
				'export MYJFOP="jfopserver.$HOST_HOMEDIR" && ls jfopserver.* | '
				+ 'xargs -I \'{}\' bash -c '
				+ '\'export MYVAR="{}" ; export MYVAR2="${MYVAR:: ${#MYVAR} - 4}"; '
				+ 'export MYFSCONF="${MYVAR2##*.}"; if [ $MYVAR2 == $MYJFOP ]; '
				+ 'then jfopserver_cmds.sh -r -a DEFAULT_SHARED; else '
				+ 'jfopserver_cmds.sh -c $MYFSCONF -r -a DEFAULT_SHARED; fi\'')
	}

}
