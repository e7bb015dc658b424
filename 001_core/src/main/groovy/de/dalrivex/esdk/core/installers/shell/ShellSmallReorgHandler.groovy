/*
 * Runs btreorg once for each of three options in a fixed order and reads each exit code from the
 * shell output. Exit codes 0 and 2 are logged as success or nothing to do. Any other code stops
 * the run with an EsdkException.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.SmallReorgHandler

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class ShellSmallReorgHandler implements SmallReorgHandler {
	private static final Logger logger = Logging.getLogger(ShellSmallReorgHandler.class)

	CommandHelper helper

	ShellSmallReorgHandler(CommandHelper helper) {
		this.helper = helper
	}

	@Override
	public void smallreorg(String type) {
		logger.lifecycle("Starting small reorg for $type now.")
		// The order is n, a, l, and a failure on one option skips every option after it.
		for (String option: ["n", "a", "l"]) {
			// Appending echo $? makes the trimmed output carry the exit code, so that text is what
			// the switch compares.
			def exitCode = helper.executeCmd("btreorg -$option;echo \$?").trim()
			switch (exitCode) {
				case '0':
					logger.lifecycle("reorganization of " + getReorgType(option) + " $type successful")
					break
				case '2':
					logger.lifecycle("no " + getReorgType(option) + " $type to reorganize")
					break
				default:
					throw new EsdkException("Problem while executing btreorg -$option: Exit code: $exitCode")
			}
		}
	}

	/**
	 * Maps an option letter to the word used in log messages, and unknown letters map to an empty
	 * string.
	 */
	static getReorgType(String option) {
		switch (option) {
			case 'n':
				return 'new'
			case 'a':
				return 'updated'
			case 'l':
				return 'deleted'
			default:
				return ''
		}
	}

}
