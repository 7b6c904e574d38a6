/*
 * Keeps every building job of a world as saved data under the name smartvillagers_blueprints,
 * converted to and from an NBT compound through a codec. Each Job ties a bell position and a world
 * origin to the rotated cells of a blueprint, a BitSet of cells already placed, the assigned team
 * and per-villager progress maps. Loading enforces size limits, clamps workers, replaces
 * unreadable or repeated supply ids and repairs door hinges in unfinished built-in plans, and then
 * calls method_80 for any job it changed.
 */
package ru.pelrivio.smartvillagers.work;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_3218;
import net.minecraft.class_4284;

final class ConstructionJobs extends class_18 {
    /**
     * Jobs keep insertion order; at() returns the first job whose bell matches, so a second job on
     * the same bell is never found there.
     */
    final List<Job> jobs = new ArrayList<>();
    /**
     * Reading goes through load and writing through save on a fresh empty compound.
     */
    private static final Codec<ConstructionJobs> CODEC = class_2487.field_25128.xmap(
            ConstructionJobs::load,
            data -> data.save(new class_2487())
    );
    private static final class_10741<ConstructionJobs> TYPE = new class_10741<>(
            "smartvillagers_blueprints",
            ConstructionJobs::new,
            CODEC,
            class_4284.field_45080
    );

    static ConstructionJobs get(class_3218 level) {
        return level.method_17983().method_17924(TYPE);
    }

    Job at(class_2338 position) {
        return jobs.stream().filter(job -> job.bell.equals(position)).findFirst().orElse(null);
    }

    static final class Job {
        UUID owner;
        UUID supplyId;
        class_2338 bell;
        class_2338 origin;
        String name;
        List<Blueprint.Cell> blocks;
        /**
         * Workers stay within 1 to 8 in both the constructor and load, and a new job starts
         * paused.
         */
        int workers = 1;
        boolean paused = true;
        boolean cancelled;
        boolean complete;
        /**
         * Keeps join order; load reads at most eight entries.
         */
        final Set<UUID> assigned = new LinkedHashSet<>();
        /**
         * Bit i marks blocks.get(i) as placed, so bit indices must stay in step with the blocks
         * list.
         */
        final BitSet finished = new BitSet();
        /**
         * Neither targets nor searchStarts is written by save, so both start empty after a load.
         */
        final Map<UUID, Integer> targets = new HashMap<>();
        final Map<UUID, Integer> searchStarts = new HashMap<>();
        /**
         * Built from blocks on the first indexAt call and never rebuilt afterwards.
         */
        private Map<class_2338, Integer> indices;
        /**
         * Set only during load, so the container knows this job's data changed.
         */
        private boolean repairedDoors;
        private boolean migratedSupplyId;
        String status = "ready";

        Job(
                UUID owner,
                class_2338 bell,
                class_2338 origin,
                Blueprint blueprint,
                int rotation,
                int workers
        ) {
            // Every new job gets a random supply id; the container load replaces any duplicate
            // across jobs.
            this.supplyId = UUID.randomUUID();
            this.owner = owner;
            this.bell = bell.method_10062();
            this.origin = origin.method_10062();
            this.name = blueprint.name;
            this.blocks = blueprint.rotated(rotation);
            // Clamp examples: 0 becomes 1 and 12 becomes 8.
            this.workers = Math.max(1, Math.min(8, workers));
        }

        private Job() {
        }

        /**
         * The absolute position is the origin plus the relative offset of the already rotated
         * cell.
         */
        class_2338 world(int index) {
            return origin.method_10081(blocks.get(index).pos());
        }

        int indexAt(class_2338 position) {
            if (indices == null) {
                indices = new HashMap<>();
                for (int i = 0; i < blocks.size(); i++) {
                    indices.put(blocks.get(i).pos(), i);
                }
            }
            // Returns -1 for a position outside the plan; with repeated positions the last index
            // wins.
            return indices.getOrDefault(position, -1);
        }

        /**
         * Booleans written here are read back in load as integers compared with zero; targets,
         * searchStarts and status are not written.
         */
        class_2487 save() {
            class_2487 tag = new class_2487();
            tag.method_10582("Owner", owner.toString());
            tag.method_10544("Bell", bell.method_10063());
            tag.method_10544("Origin", origin.method_10063());
            tag.method_10582("SupplyId", supplyId.toString());
            tag.method_10582("Name", name);
            tag.method_10569("Workers", workers);
            tag.method_10556("Paused", paused);
            tag.method_10556("Cancelled", cancelled);
            tag.method_10556("Complete", complete);
            tag.method_10564("Finished", finished.toLongArray());
            class_2499 entries = new class_2499();
            for (Blueprint.Cell cell : blocks) {
                class_2487 entry = new class_2487();
                entry.method_10544("Pos", cell.pos().method_10063());
                entry.method_10566("State", class_2512.method_10686(cell.state()));
                entries.add(entry);
            }
            tag.method_10566("Blocks", entries);
            class_2499 team = new class_2499();
            for (UUID id : assigned) {
                class_2487 entry = new class_2487();
                entry.method_10582("Id", id.toString());
                team.add(entry);
            }
            tag.method_10566("Team", team);
            return tag;
        }

        /**
         * Throws IllegalArgumentException when there are no cells or more than 20,000; an
         * unreadable Owner fails too, but an unreadable SupplyId is replaced.
         */
        static Job load(class_2487 tag) {
            Job job = new Job();
            job.owner = UUID.fromString(SchematicIo.text(tag, "Owner"));
            job.bell = class_2338.method_10092(SchematicIo.number(tag, "Bell"));
            job.origin = class_2338.method_10092(SchematicIo.number(tag, "Origin"));
            try {
                job.supplyId = UUID.fromString(SchematicIo.text(tag, "SupplyId"));
            } catch (IllegalArgumentException invalidId) {
                job.supplyId = UUID.randomUUID();
                job.migratedSupplyId = true;
            }
            job.name = SchematicIo.text(tag, "Name");
            job.workers = Math.max(1, Math.min(8, SchematicIo.integer(tag, "Workers")));
            job.paused = SchematicIo.integer(tag, "Paused") != 0;
            job.cancelled = SchematicIo.integer(tag, "Cancelled") != 0;
            job.complete = SchematicIo.integer(tag, "Complete") != 0;
            class_2499 blocks = SchematicIo.list(tag, "Blocks");
            if (blocks.isEmpty() || blocks.size() > 20_000) {
                throw new IllegalArgumentException("Invalid saved blueprint");
            }
            List<Blueprint.Cell> entries = new ArrayList<>();
            for (int i = 0; i < blocks.size(); i++) {
                class_2487 entry = SchematicIo.at(blocks, i);
                entries.add(new Blueprint.Cell(
                        class_2338.method_10092(SchematicIo.number(entry, "Pos")),
                        SchematicIo.state(SchematicIo.compound(entry, "State"))
                ));
            }
            job.blocks = List.copyOf(entries);
            // Bits at or past blocks.size() are cleared; with 10 cells and a saved bit 12,
            // length() is 13 and bits 10 to 12 are cleared.
            job.finished.or(BitSet.valueOf(SchematicIo.longs(tag, "Finished")));
            job.finished.clear(job.blocks.size(),
                    Math.max(job.blocks.size(), job.finished.length()));
            // Completed and cancelled plans are left as saved; running ones get their doors repaired.
            if (!job.complete && !job.cancelled) {
                List<Blueprint.Cell> repaired = CivicBlueprints.repairSavedDoors(
                        job.name, job.blocks, job.finished);
                // The reference comparison works because repairSavedDoors returns the same list
                // when nothing changed.
                job.repairedDoors = repaired != job.blocks;
                job.blocks = repaired;
            }
            class_2499 team = SchematicIo.list(tag, "Team");
            // Only the first eight team entries are read; the rest are ignored.
            for (int i = 0; i < Math.min(8, team.size()); i++) {
                job.assigned.add(UUID.fromString(SchematicIo.text(SchematicIo.at(team, i), "Id")));
            }
            return job;
        }
    }

    /**
     * More than 64 jobs rejects the whole data set, and any job that fails to load aborts it too.
     */
    static ConstructionJobs load(class_2487 root) {
        ConstructionJobs data = new ConstructionJobs();
        class_2499 jobs = SchematicIo.list(root, "Jobs");
        if (jobs.size() > 64) {
            throw new IllegalArgumentException("Too many saved construction jobs");
        }
        Set<UUID> supplyIds = new HashSet<>();
        for (int i = 0; i < jobs.size(); i++) {
            Job job = Job.load(SchematicIo.at(jobs, i));
            data.jobs.add(job);
            // Every job needs its own supply id; duplicates get a fresh one.
            while (!supplyIds.add(job.supplyId)) {
                job.supplyId = UUID.randomUUID();
                job.migratedSupplyId = true;
            }
            // Only jobs whose doors were repaired or whose supply id was replaced trigger
            // method_80.
            if (job.repairedDoors || job.migratedSupplyId) {
                data.method_80();
            }
        }
        return data;
    }

    /**
     * Jobs are written in list order, so after a reload at() still finds the same first match.
     */
    public class_2487 save(class_2487 root) {
        class_2499 list = new class_2499();
        for (Job job : jobs) {
            list.add(job.save());
        }
        root.method_10566("Jobs", list);
        return root;
    }
}
