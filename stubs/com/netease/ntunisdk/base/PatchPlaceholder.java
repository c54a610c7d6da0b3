// Stand-in for the NetEase unisdk base (com.netease.ntunisdk): an empty class its patches refer to.
package com.netease.ntunisdk.base;

public final class PatchPlaceholder {
    private PatchPlaceholder() {
    }
}
