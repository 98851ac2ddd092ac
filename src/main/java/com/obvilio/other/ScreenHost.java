package com.obvilio.other;

public class ScreenHost {
}
