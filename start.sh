#!/usr/bin/env bash
# Starts the app: the stand-in server, then the app's launcher under Robolectric (com.evernote.StartScreen),
# printing what each screen shows and saving a screenshot (-Dscreenshot=PATH, default app/target/screenshots/start.png).
set -euo pipefail
cd "$(dirname "$0")"
[ -f app/target/test-classes/com/evernote/StartScreen.class ] || mvn -q -B test-compile
exec java -Drobolectric.usePreinstrumentedJars=false -cp app/target/test-classes:app/target/classes:"$(cat app/target/test-classpath.txt)" \
  "$@" com.evernote.StartScreen
