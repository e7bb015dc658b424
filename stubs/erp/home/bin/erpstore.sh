# Shared by the stand-in ERP tools in this folder (sourced, not run): the client's file-backed
# store that the EDP stand-in (stubs/src/main/java/de/dalrivex/ceks/jedp/ErpStore.java) uses too.
# The tools run in the client directory; the store is $ERP_STORE, by default ./store.
STORE=${ERP_STORE:-$PWD/store}

fail() {
    echo "$(basename "$0"): $*" >&2
    exit 1
}

# need_store [PASSWORD]: the store must exist and, when given, the password must be one of 12:11.
need_store() {
    [ -f "$STORE/version" ] || fail "no ERP client store in $STORE"
    [ $# -eq 0 ] || grep -qxF "passwort=$1" "$STORE"/records/12/11/* 2>/dev/null || fail "wrong password"
}

# field FILE NAME: the value of a record field
field() {
    sed -n "s/^$2=//p" "$1"
}

# find_record DB GROUP FIELD VALUE: the file of the first record whose field has that value
find_record() {
    grep -lxF "$3=$4" "$STORE/records/$1/$2/"* 2>/dev/null | head -n 1
}

# next_record DB GROUP: the file for a new record
next_record() {
    mkdir -p "$STORE/records/$1/$2"
    last=$(ls "$STORE/records/$1/$2" | sort -n | tail -n 1)
    echo "$STORE/records/$1/$2/$(( ${last:-0} + 1 ))"
}

# infosys_options "$@": reads -p PASSWORD -w WORKDIR -s NAME of the infosystem tools
infosys_options() {
    while getopts p:w:s: opt; do
        case $opt in
            p) password=$OPTARG ;;
            w) workdir=$OPTARG ;;
            s) name=$OPTARG ;;
            *) fail "usage: $(basename "$0") -p PASSWORD -w WORKDIR -s NAME" ;;
        esac
    done
    [ -n "$workdir" ] && [ -n "$name" ] || fail "usage: $(basename "$0") -p PASSWORD -w WORKDIR -s NAME"
    need_store "$password"
    is="IS.$workdir.$name"
}
