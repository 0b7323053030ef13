#!/bin/sh
# Stand-in mail server for running the program on this machine: GreenMail, a test mail server
# (com.icegreen:greenmail-standalone, from Maven Central), on localhost with SMTPS on port 465 and
# IMAPS on port 993, the ports of the default settings (binding them needs root).
# Usage: stubs/mailserver.sh user:password@domain [user:password@domain ...]
# Each user logs in with the full address (user@domain) and its password.
set -e
VERSION=2.1.13
JAR="$HOME/.m2/repository/com/icegreen/greenmail-standalone/$VERSION/greenmail-standalone-$VERSION.jar"
[ -f "$JAR" ] || mvn -B -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$VERSION
USERS=$(IFS=,; echo "$*")
exec java -Dgreenmail.hostname=localhost -Dgreenmail.smtps.port=465 -Dgreenmail.imaps.port=993 \
    -Dgreenmail.users="$USERS" -Dgreenmail.users.login=email -jar "$JAR"
