package kr.normevia.b2b

/** 스택 프레임 한 줄을 "\tat ..." 형식으로. */
internal object StackTraceLine : (StackTraceElement) -> CharSequence {
    /**
     * The tab prefix matches how the JVM prints frames in a stack trace.
     */
    override fun invoke(element: StackTraceElement): CharSequence = "\tat $element"
}
