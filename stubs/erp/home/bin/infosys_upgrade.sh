#!/bin/sh
# Stand-in for the ERP's infosys_upgrade.sh: the upgrade of infosysimport.sh.
INFOSYS_UPGRADE=1 exec sh "$(dirname "$0")/infosysimport.sh" "$@"
