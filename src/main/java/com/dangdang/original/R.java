package com.dangdang.original;

public final class R {
}
