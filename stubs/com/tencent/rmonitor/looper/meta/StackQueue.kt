/*
 * Stand-in for the outside crash-report SDK: the stacks sampled from a looper during one slow
 * message.
 */
package com.tencent.rmonitor.looper.meta

class StackQueue
