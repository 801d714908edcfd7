package com.tortara.platform;

/** The second support-chat entry MainAct starts; its init is FAQ's. */
public class FAQCS30 extends FAQ {
}
