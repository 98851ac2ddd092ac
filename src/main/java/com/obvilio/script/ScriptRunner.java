package com.obvilio.script;

public class ScriptRunner {
}
