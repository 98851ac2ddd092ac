package com.obvilio.other;

public class Navigator {
}
