#!/usr/bin/env bash
# Compiles every first-commit file (the pom's not-yet list ignored) and prints how many compile errors remain.
cd "$(dirname "$0")/.." || exit 1
log=target/progress.log
mkdir -p target
mvn -B -P whole -Dmaven.compiler.failOnError=false compile > "$log" 2>&1
errors=$(grep -cE '^\[ERROR\] .*\.java:\[[0-9]+,[0-9]+\]' "$log")
files=$(grep -oE '^\[ERROR\] [^:]*\.java' "$log" | sort -u | wc -l)
echo "compile errors: $errors in $files files (full log: $log)"
