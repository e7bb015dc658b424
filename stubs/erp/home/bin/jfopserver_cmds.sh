#!/bin/sh
# Stand-in for the ERP's jfopserver_cmds.sh: the app server can't be had here, so a restart (-r) of
# app APP (-a) on the server of configuration CONF (-c, by default $HOST_HOMEDIR) is appended as
# "CONF restart APP" to jfopserver.log in the store.
. "$(dirname "$0")/erpstore.sh"
config=$HOST_HOMEDIR
while getopts c:ra: opt; do
    case $opt in
        c) config=$OPTARG ;;
        r) restart=1 ;;
        a) app=$OPTARG ;;
        *) fail "usage: jfopserver_cmds.sh [-c CONFIG] -r -a APP" ;;
    esac
done
[ -n "$restart" ] && [ -n "$app" ] || fail "usage: jfopserver_cmds.sh [-c CONFIG] -r -a APP"
need_store
echo "$config restart $app" >> "$STORE/jfopserver.log"
