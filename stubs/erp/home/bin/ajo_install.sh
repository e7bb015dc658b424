#!/bin/sh
# Stand-in for the ERP's ajo_install.sh: updates the AJO classes, here the field lists in the store's
# ajo/ folder: one per infosystem given with -I (its record in 65:1), and with -e the list of
# enumerations (search words of 107:1) in ajo/enums. -c and -q are accepted.
. "$(dirname "$0")/erpstore.sh"
while getopts ceIq opt; do
    case $opt in
        c|q) ;;
        e) enums=1 ;;
        I) install=1 ;;
        *) fail "usage: ajo_install.sh -c [-e] [-I -q NAME...]" ;;
    esac
done
shift $((OPTIND - 1))
[ $# -eq 0 ] || [ -n "$install" ] || fail "infosystems need -I"
need_store
mkdir -p "$STORE/ajo"
for name in "$@"; do
    record=$(find_record 65 1 such "$name")
    [ -n "$record" ] || fail "unknown infosystem $name"
    sed 's/=.*//' "$record" > "$STORE/ajo/$name"
done
if [ -n "$enums" ]; then
    cat "$STORE"/records/107/1/* 2>/dev/null | sed -n 's/^such=//p' > "$STORE/ajo/enums"
fi
