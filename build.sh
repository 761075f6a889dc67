#!/usr/bin/env bash
# Builds the app on Capacitor's Android library and runs its test in Robolectric.
set -e
dpkg -s aapt ivy >/dev/null || { apt-get update; apt-get install -y aapt ivy; }
npm ci
B=build C=node_modules/@capacitor/android/capacitor/src/main
mkdir -p $B/gen
d=$(printf '<dependency org="%s" name="%s" rev="%s"/>' androidx.appcompat appcompat 1.7.1 androidx.coordinatorlayout coordinatorlayout 1.3.0 androidx.webkit webkit 1.15.0 org.apache.cordova framework 14.0.1 org.robolectric android-all 14-robolectric-10818077 org.robolectric robolectric 4.18.1 junit junit 4.13.2)
echo "<ivy-module version='2.0'><info module='app'/><dependencies>$d</dependencies></ivy-module>" > $B/ivy.xml
java -jar /usr/share/java/ivy.jar -warn -ivy $B/ivy.xml -types jar bundle aar -retrieve "$B/lib/[artifact]-[revision].[ext]"
for a in $B/lib/*.aar; do unzip -qo $a -d $a.d; done
sed -i 's/<id /<item type="id" /' $B/lib/*.d/res/values/values.xml
P=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $B/lib/*.d/AndroidManifest.xml | tr '\n' :)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $(printf ' -S %s' src/main/res $C/res $B/lib/*.d/res) -A src/main/assets -A $C/assets -I $B/lib/android-all-*.jar -F $B/app.apk -J $B/gen --custom-package com.getcapacitor.android --extra-packages $P
L=$(echo $B/lib/*.jar $B/lib/*.d/classes.jar | tr ' ' :)
javac -d $B/classes -cp $L $(find src $C/java $B/gen -name '*.java')
java -cp $B/classes:src/test/resources:$L org.junit.runner.JUnitCore ae.telreren.preview.MainActivityTest
