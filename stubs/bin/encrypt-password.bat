#!/usr/bin/env bash
# Stand-in for the identity server's cipher tool script IdentityServer\bin\encrypt-password.bat
# (host stand-in, see README). Not product code. The programs run it by its installation path as
# "<install>IdentityServer\bin\encrypt-password.bat <carbon home>", so a run copies it there. It
# needs the carbon home's repository\conf\carbon.xml (exit 1 without it) and records the run in the
# history of the service state folder ($WINDOWS_STUB_STATE).
[ -f "$1\\repository\\conf\\carbon.xml" ] || { echo "No carbon.xml under $1" >&2; exit 1; }
state_dir="${WINDOWS_STUB_STATE:-/tmp/windows-stub-state}"
mkdir -p "$state_dir"
echo "cipher tool $1" >> "$state_dir/history"
exit 0
