#!/bin/sh
# Stand-in for the ERP's edpexport.sh: lists one field of every record of DB:GROUP in the store,
# one value a line.
. "$(dirname "$0")/erpstore.sh"
while getopts l:p:f: opt; do
    case $opt in
        l) table=$OPTARG ;;
        p) password=$OPTARG ;;
        f) name=$OPTARG ;;
        *) fail "usage: edpexport.sh -l DB:GROUP -p PASSWORD -f FIELD" ;;
    esac
done
[ -n "$table" ] && [ -n "$name" ] || fail "usage: edpexport.sh -l DB:GROUP -p PASSWORD -f FIELD"
need_store "$password"
for record in "$STORE/records/$(echo "$table" | tr : /)"/*; do
    if [ -f "$record" ]; then
        field "$record" "$name"
    fi
done
