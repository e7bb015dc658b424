#!/bin/sh
# Stand-in for the ERP's infosys_export.sh: writes the installed infosystem IS.WORKDIR.NAME from the
# store to the client's isrein/ (its folder and its file screen.WORKDIR.NAME).
. "$(dirname "$0")/erpstore.sh"
infosys_options "$@"
[ -n "$(find_record 65 1 such "$name")" ] || fail "infosystem $name is not installed"
mkdir -p isrein
rm -rf "isrein/$is"
cp -R "$STORE/infosystems/$is" isrein/
if [ -f "$STORE/infosystems/screen.$workdir.$name" ]; then
    cp "$STORE/infosystems/screen.$workdir.$name" isrein/
fi
