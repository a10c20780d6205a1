// Stand-in for the Getui push SDK (com.igexin.sdk): a command-result message (no fields used).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    private static final long serialVersionUID = 1L;
}
