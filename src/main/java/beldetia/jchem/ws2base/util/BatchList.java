/*
 * Pools work items filed under one key by many providers into one flat batch, so their inputs can
 * be processed together and each result routed back to its item. Items are visited provider by
 * provider in the order given, and getInputs and setResults use that same order. SimpleInputList
 * is a provider wrapping a plain input list whose results land in a same-sized output list, which
 * getOutputs gathers by key.
 */
package beldetia.jchem.ws2base.util;

import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.MultimapBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BatchList<I, O, K> implements Iterable<BatchList.BatchItem<I, O>> {
    public interface Receiver<T> {
        void set(T t);
    }

    public interface BatchItem<I, O> extends Supplier<I>, Receiver<O> {}

    public static abstract class AbstractBatchItem<I, O, C> implements BatchItem<I, O> {
        private C itemContext;

        public AbstractBatchItem(C itemContext) {
            this.itemContext = itemContext;
        }

        protected final C getItemContext() {
            return itemContext;
        }
    }

    private List<List<? extends BatchItem<I, O>>> items = Lists.newArrayList();
    /**
     * Both views read items lazily, so groups added later by the constructor body still appear in
     * iteration and in the inputs.
     */
    private Iterable<BatchItem<I, O>> iterableBatch = Iterables.concat(items);
    private Iterable<I> iterableInputs = Iterables.transform(iterableBatch, Supplier::get);

    public static <I, O, K> BatchList<I, O, K> create(K key, Iterable<? extends BatchItemProvider<I, O, K>> batchProviders) {
        return new BatchList<>(key, batchProviders);
    }

    private BatchList(K key, Iterable<? extends BatchItemProvider<I, O, K>> batchProviders) {
        for (BatchItemProvider<I, O, K> provider : batchProviders) {
            // Null providers and providers with nothing under the key are skipped, so no empty
            // group is added.
            if (provider != null && provider.getBatchItems().containsKey(key)) {
                items.add(provider.getBatchItems().get(key));
            }
        }
    }

    @Override
    public Iterator<BatchItem<I, O>> iterator() {
        return iterableBatch.iterator();
    }

    public List<I> getInputs() {
        return Lists.newArrayList(iterableInputs);
    }

    public void setResults(Iterable<O> results) {
        // Results are matched to items by position in iteration order; extra results are ignored,
        // and with fewer results the trailing items are left unset, e.g. three items and two
        // results fill only the first two.
        Iterator<O> resultIterator = results.iterator();
        for (BatchList.BatchItem<I, O> item : this) {
            if (!resultIterator.hasNext()) {
                break;
            }
            item.set(resultIterator.next());
        }
    }

    public interface BatchItemProvider<I, O, K> {
        ListMultimap<K, ? extends BatchItem<I, O>> getBatchItems();
    }

    /**
     * Filters eagerly into a copy, keeping lists whose key equals the given key (which must be
     * non-null), then returns a lazy view that calls getOutput on each access.
     */
    public static <I, O, K> List<List<O>> getOutputs(K key, List<SimpleInputList<I, O, K>> simpleInputs) {
        return Lists.transform(
                Lists.newArrayList(
                        Collections2.filter(simpleInputs, simpleInput -> (key.equals(simpleInput.getKey())))),
                new Function<SimpleInputList<I, O, K>, List<O>>() {
                    @Override
                    public List<O> apply(SimpleInputList<I, O, K> input) {
                        if (input == null) {
                            return null;
                        }
                        return input.getOutput();
                    }
                });
    }

    public static class SimpleInputList<I, O, K> implements BatchItemProvider<I, O, K> {
        private K key;
        private List<I> input;
        private List<O> output;

        public SimpleInputList(K key, List<I> input) {
            this.input = input;
            // Pre-filled with one null per input so items can set any index; three inputs start as
            // [null, null, null].
            this.output = new ArrayList<>(input.size());
            for (I ignored : input) {
                this.output.add(null);
            }
            this.key = key;
        }

        @Override
        public ListMultimap<K, BatchItem<I, O>> getBatchItems() {
            // A fresh multimap on every call, with all items under this list's single key; each
            // item captures its index, reading input and writing output at it.
            ListMultimap<K, BatchItem<I, O>> batch = MultimapBuilder.hashKeys().arrayListValues().build();
            for (int i = 0; i < input.size(); i++) {
                final int index = i;
                batch.put(key, new BatchItem<I, O>() {
                    @Override
                    public I get() {
                        return input.get(index);
                    }

                    @Override
                    public void set(O result) {
                        output.set(index, result);
                    }
                });
            }
            return batch;
        }

        public List<O> getOutput() {
            return output;
        }

        public void setOutput(List<O> output) {
            this.output = output;
        }

        public K getKey() {
            return key;
        }

        public void setKey(K key) {
            this.key = key;
        }
    }
}
