#!/usr/bin/env bash
# Builds Security and runs its tests on a clean checkout.
# Installs what the build needs from Debian's packages (as root), then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
PACKAGES="libjss-java softhsm2 xvfb"
if ! dpkg -s $PACKAGES >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $PACKAGES
fi
mvn -B test "$@"
