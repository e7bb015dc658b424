/*
 * Runs varreorg through the CommandHelper. If that fails, it gives the console user one chance to
 * retry after confirming they are alone.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.vartab.VarreorgHandler

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class ShellVarreorgHandler implements VarreorgHandler {
	private static final Logger logger = Logging.getLogger(ShellVarreorgHandler.class)
	CommandHelper helper

	ShellVarreorgHandler(CommandHelper helper) {
		this.helper = helper
	}

	@Override
	public void varreorg() {
		logger.lifecycle('Starting varreorg now.')
		int i = 0
		try {
			runVarreorg()
		} catch (Throwable e) {
			// Without a console, as in a non-interactive build, the first failure is wrapped and
			// rethrown straight away.
			if (i > 3 || System.console() == null) {
				throw new EsdkException("Could not run varreorg in client!", e)
			}
			// one interactive retry after the user confirms being alone
			System.console().readLine("Varreorg not possible. Please make sure that you are alone and hit enter to retry.")
			// A failure on this retry is not caught here and goes to the caller.
			runVarreorg()
			i++
		}
	}

	private void runVarreorg() {
		helper.executeCmd('varreorg')
	}
}
