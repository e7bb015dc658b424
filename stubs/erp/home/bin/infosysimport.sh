#!/bin/sh
# Stand-in for the ERP's infosysimport.sh (and, run by infosys_upgrade.sh, its upgrade): stores the
# infosystem IS.WORKDIR.NAME from the client's isrein/ (its folder and its file screen.WORKDIR.NAME)
# in the store, under infosystems/, with its record in 65:1 (such=NAME, verz=WORKDIR). An import
# needs a new infosystem, an upgrade an existing one.
. "$(dirname "$0")/erpstore.sh"
infosys_options "$@"
[ -d "isrein/$is" ] || fail "missing input isrein/$is"
record=$(find_record 65 1 such "$name")
if [ "$INFOSYS_UPGRADE" = 1 ]; then
    [ -n "$record" ] || fail "infosystem $name is not installed"
elif [ -n "$record" ]; then
    fail "infosystem $name is already installed"
else
    record=$(next_record 65 1)
fi
printf 'such=%s\nverz=%s\nname=%s\n' "$name" "$workdir" "$is" > "$record"
mkdir -p "$STORE/infosystems"
rm -rf "$STORE/infosystems/$is" "$STORE/infosystems/screen.$workdir.$name"
cp -R "isrein/$is" "$STORE/infosystems/"
if [ -f "isrein/screen.$workdir.$name" ]; then
    cp "isrein/screen.$workdir.$name" "$STORE/infosystems/"
fi
