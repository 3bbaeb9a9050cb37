// Stand-in for the in-app billing inventory (com.trivaldrivesample.util.Inventory); callers use the type only.
package com.trivaldrivesample.util;

public class Inventory {
}
