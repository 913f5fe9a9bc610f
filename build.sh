#!/usr/bin/env bash
# Builds Security and runs its tests on a clean checkout.
# Installs what the build needs from Debian's packages (as root), then runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
PACKAGES="libjss-java softhsm2 xvfb xauth"
if ! dpkg -s $PACKAGES >/dev/null 2>&1; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y $PACKAGES
fi
# The code base: compile, test, install pl.com.galmelix:security for the desktop build.
mvn -B install "$@"
# The desktop application (part 006) on the NetBeans Platform: desktop/application/target/ixsalor.
# Its test opens the main window, so it runs under Xvfb.
xvfb-run -a mvn -B -f desktop/pom.xml package
