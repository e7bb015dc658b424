/*
 * Exports the named enums from the abas system into enums.xml in the output directory through
 * ExportUtil.export. For each name it builds a root selection filtered on that search word and a
 * dependent selection for its related records. These are collected in Scala immutable lists, the
 * type ExportUtil takes. An empty name list opens no session and only logs a hint.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.build.esdk.io.export.ExportUtil
import de.dalrivex.build.esdk.provider.DependentSelection
import de.dalrivex.build.esdk.provider.RootSelection
import de.dalrivex.ceks.jedp.EDPSessionOption
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.enums.EnumsExporter
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class EDPEnumsExporter implements EnumsExporter {
    private static final Logger logger = Logging.getLogger(EDPEnumsExporter.class)
    private AbasConfig config

    EDPEnumsExporter(AbasConfig config) {
        this.config = config
    }

    @Override
    void exportEnums(List<String> enums, String outDir) {
        // Checked first so no EDP session is opened when there is nothing to export.
        if (!enums.isEmpty()) {
            def session = EDPSessionHelper.beginEDPSession(config, 'abas Essentials SDK - enums export')
            try {
                // Both session options are set before any selection runs, so the export uses them.
                session.setSessionOption(EDPSessionOption.VERWMODE, 'REF')
                session.setSessionOption(EDPSessionOption.FTMODE, 'TEXT')
                // Scala's empty immutable List, reached from Groovy through its companion module;
                // Scala lists are never mutated, only rebuilt by prepending.
                scala.collection.immutable.List rootSelections = scala.collection.immutable.List$.MODULE$.empty()
                scala.collection.immutable.List dependentSelections =
                        scala.collection.immutable.List$.MODULE$.empty()
                // Each name adds one root and one dependent selection, each prepended through
                // $colon$colon (Scala's ::). For ['A','B'], the root list ends up with B first,
                // then A.
                for (String enumerator in enums) {
                    // select the enum by its search word
                    rootSelections =
                            new scala.collection.immutable.$colon$colon(new RootSelection(
                                    107,
                                    1,
                                    ['id', 'guid', 'nummer', 'such',
                                     'name', 'name14', 'classname', 'tabart'],
                                    ['zid', 'vaufzelem'],
                                    "such==$enumerator"),
                                    rootSelections)
                    // dependent records of the enum
                    dependentSelections =
                            new scala.collection.immutable.$colon$colon(new DependentSelection(
                                    109,
                                    2,
                                    ['id', 'guid', 'nummer', 'such',
                                     'name', 'name14', 'langtxt', 'kbezbspr',
                                     'katego', 'icontxt', 'besch'],
                                    []),
                                    dependentSelections)
                    logger.debug("added $enumerator to RootSelection for exporting")
                }
                // export the enums
                ExportUtil.export(session, new File(outDir, 'enums.xml'), rootSelections, dependentSelections)
                // Logged only when ExportUtil.export returns without throwing.
                logger.lifecycle('enum export successful')
            }
            finally {
                // Ends the session even when building the selections or the export throws.
                session.endSession()
            }
        } else {
            // Reached only for an empty list; nothing is written to outDir.
            logger.lifecycle('No enums to export!\n' +
                    'If you want to export enums, add them to the enums section in your build.gradle file')
        }
    }
}
