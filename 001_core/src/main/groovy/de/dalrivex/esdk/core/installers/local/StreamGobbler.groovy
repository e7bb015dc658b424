/*
 * Reads a process stream on its own thread, appending each line plus a newline to outputBuilder.
 * Callers must join the thread before reading the builder. A read error is logged and ends
 * collection early.
 */
package de.dalrivex.esdk.core.installers.local

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class StreamGobbler extends Thread
{
    private static final Logger logger = Logging.getLogger(StreamGobbler)
    InputStream is
    StringBuilder outputBuilder = new StringBuilder()

    private StreamGobbler(InputStream is)
    {
        this.is = is
    }

    @Override
    void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(is)
            BufferedReader br = new BufferedReader(isr)
            String line = null
            while ((line = br.readLine()) != null) {
                outputBuilder.append(line + "\n")
            }
        } catch (IOException e)
        {
            logger.error(e.getMessage(), e)
        }
    }
}
