#!/bin/sh
# Stand-in for the ERP home directory's denv.sh: prints the environment lines, for
# `eval $(sh ./denv.sh)`, that put the stand-in ERP tools of bin/ on PATH and set HOST_HOMEDIR
# (the home directory's name) and HOMEDIR.
home=$(cd "$(dirname "$0")" && pwd)
echo "export PATH=$home/bin:\$PATH;"
echo "export HOMEDIR=$home;"
echo "export HOST_HOMEDIR=$(basename "$home");"
