#!/bin/sh
# Rebuilds every data file and placeholder image under src/main/resources.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/gen
javac -encoding UTF-8 -d target/gen tools/*.java
java -cp target/gen Generate src/main/resources
