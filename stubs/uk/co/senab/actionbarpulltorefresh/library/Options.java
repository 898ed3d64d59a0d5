// Replacement for ActionBar-PullToRefresh's Options (uk.co.senab.actionbarpulltorefresh.library): the header layout and its transformer.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    public int headerLayout;
    public HeaderTransformer headerTransformer;

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final Options mOptions = new Options();

        public Builder headerLayout(int layoutId) {
            mOptions.headerLayout = layoutId;
            return this;
        }

        public Builder headerTransformer(HeaderTransformer transformer) {
            mOptions.headerTransformer = transformer;
            return this;
        }

        public Options build() {
            return mOptions;
        }
    }
}
